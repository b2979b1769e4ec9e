/*
 * Holds one user's display name, login name and PIN, each starting as an empty string.
 */
package pr.paytech.paypocket.android.clases.Entities;

import java.io.Serializable;

/**
 * App user kept in the users file. Serializable so DataManager can write the list as bytes.
 */
public class User implements Serializable {

    /**
     * A fixed serialVersionUID lets users written earlier still deserialize after the class is
     * recompiled, as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name = "";
    private String userName = "";
    private String pin = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
