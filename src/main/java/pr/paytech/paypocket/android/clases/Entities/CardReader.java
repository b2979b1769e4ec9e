/*
 * Stores card reader models as ActiveAndroid rows, seeded from the string array resource readers,
 * and marks the chosen one with isCurrent. initReaders rebuilds the table from the resource,
 * readersReady tells whether the table matches the resource's entry count, setCurrentCardReader
 * flags one model, and getCurrentCardReader and getSelectedReaderPosition read that choice back,
 * the latter as an index into getCardReaders' Id-ordered list.
 */
package pr.paytech.paypocket.android.clases.Entities;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import pr.paytech.paypocket.android.R;

@Table(name = "CardReader")
public class CardReader extends Model{

    @Column(name = "Brand")
    private String brand;

    @Column(name = "Model")
    private String model;

    @Column(name = "Desc")
    private String desc;

    @Column(name = "isCurrent")
    private boolean isCurrent;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    /**
     * Scans every row in Id order and keeps the last flagged one, so with several flagged rows the
     * highest Id wins; null when none is flagged.
     */
    public static CardReader getCurrentCardReader(){
        CardReader currentReader = null;

        List<CardReader> readers = new Select().from(CardReader.class)
                .orderBy("Id ASC")
                .execute();

        for(CardReader reader : readers){
            if(reader.isCurrent){
                currentReader = reader;
            }
        }

        return currentReader;
    }

    /**
     * Saves every row: matching models are flagged and all others cleared, so only rows with this
     * model end up current; an unknown model clears them all.
     */
    public static void setCurrentCardReader(String model){

        List<CardReader> readers = new Select().from(CardReader.class)
                .orderBy("Id ASC")
                .execute();

        for(int i = 0; i < readers.size(); i++){
            CardReader reader = readers.get(i);

            if(reader.model.equals(model)){
                reader.setCurrent(true);
                reader.save();
            }else{
                reader.setCurrent(false);
                reader.save();
            }
        }
    }

    public static void initReaders(Context context){

        String[] readers = context.getResources().getStringArray(R.array.readers);

        // All rows are deleted first, so the table mirrors the resource and any current selection
        // is lost.
        new Delete().from(CardReader.class).execute();

        for(int i = 0; i < readers.length; i++){
            CardReader cardReader = new CardReader();
            // Each entry is "model;brand;desc"; an entry with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String[] reader = readers[i].split(";");
            cardReader.setModel(reader[0]);
            cardReader.setBrand(reader[1]);
            cardReader.setDesc(reader[2]);
            cardReader.setCurrent(false);

            cardReader.save();
        }
    }

    public static List<CardReader> getCardReaders(){

        return new Select().from(CardReader.class)
                .orderBy("Id ASC")
                .execute();
    }

    public static boolean readersReady(Context context){

        boolean boolResult;

        List<CardReader> result = new Select().from(CardReader.class)
                .orderBy("Id ASC")
                .execute();

        String[] readerEntries = context.getResources().getStringArray(R.array.readers);

        // True only when the stored count equals the resource's entry count and is above zero; 3
        // entries and 3 rows give true, 0 and 0 give false.
        if(readerEntries.length != result.size()){
            boolResult = false;
        }else{
            boolResult = result != null && result.size() > 0;

        }

        return boolResult;

    }

    /**
     * Index of the current reader's model in the Id-ordered list; 0 when no reader is current, and
     * the last matching index if a model repeats.
     */
    public static int getSelectedReaderPosition(){
        int position = 0;

        List<CardReader> readers = CardReader.getCardReaders();
        CardReader reader = CardReader.getCurrentCardReader();

        if(reader != null){
            for(int i = 0; i < readers.size(); i++){
                if(readers.get(i).model.equals(reader.model)){
                    position = i;
                }
            }
        }

        return position;
    }
}
