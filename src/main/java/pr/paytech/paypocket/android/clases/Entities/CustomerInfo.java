/*
 * Plain holder of a transaction's customer contact fields, each a String replaced only through its
 * setter.
 */
package pr.paytech.paypocket.android.clases.Entities;

/**
 * Customer data of a transaction. Every field starts as "" so callers can compare with "".
 */
public class CustomerInfo {

    private String name = "";
    private String phone = "";
    private String address = "";
    private String city = "";
    private String state = "";
    private String zip = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Only the name is required.
     */
    public boolean validateRequiredData() {
        // The null check is needed because the setters accept null. An empty name fails, while a
        // name of only spaces has length 1 or more and passes.
        return name != null && name.length() > 0;
    }
}
