/*
 * Feeds stored CardReader objects to a spinner; ArrayAdapter shows each row as the item's
 * toString() in the TextView of pResource.
 */
package pr.paytech.paypocket.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import pr.paytech.paypocket.android.clases.Entities.CardReader;

/**
 * Spinner adapter of the stored card readers.
 */
public class ReadersSpinAdapter extends ArrayAdapter<CardReader> {

	public ReadersSpinAdapter(Context pContext, int pResource, List<CardReader> pReaders) {
		super(pContext, pResource, pReaders);
	}
}
