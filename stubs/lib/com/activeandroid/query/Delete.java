// Stand-in for the ActiveAndroid ORM (not served by any registry here): deletes a model's rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

	public From from(Class<? extends Model> pType) {
		return new From(pType);
	}

	public static class From {

		private final Class<? extends Model> mType;

		From(Class<? extends Model> pType) {
			this.mType = pType;
		}

		public void execute() {
			Model.deleteAll(mType);
		}
	}
}
