/*
 * Keeps one integer mode code in the table mode, reading and writing only the row with the lowest
 * Id.
 */
package pr.paytech.paypocket.android.clases.Entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "mode")
public class Mode extends Model {

    @Column(name = "ModeCode")
    private int modeCode;

    public void setModeCode(int modeCode){
        this.modeCode = modeCode;
    }

    public int getModeCode(){
        return this.modeCode;
    }

    /**
     * Returns 0 when no row exists, so 0 is also what callers see before any code is saved.
     */
    public static int getCurrentModeCode(){

        int code = 0;
        List<Mode> result = new Select().from(Mode.class)
                .orderBy("Id ASC")
                .execute();

        if (result != null && result.size() > 0){
            Mode mode = result.get(0);
            code = mode.getModeCode();
        }

        return code;
    }

    /**
     * Updates the first row in place, or inserts one when the table is empty, so repeated calls
     * keep a single row.
     */
    public static void setCurrentModeCode(int code){
        List<Mode> result = new Select().from(Mode.class)
                .orderBy("Id ASC")
                .execute();

        if (result != null && result.size() > 0){
            Mode mode = result.get(0);
            mode.setModeCode(code);
            mode.save();
        }else{
            Mode mode = new Mode();
            mode.setModeCode(code);
            mode.save();
        }

    }
}
