// Stand-in for the ActiveAndroid ORM (not served by any registry here): reads a model's rows.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class Select {

	public <T extends Model> From<T> from(Class<T> pType) {
		return new From<T>(pType);
	}

	public static class From<T extends Model> {

		private final Class<T> mType;
		private String mOrderBy;

		From(Class<T> pType) {
			this.mType = pType;
		}

		public From<T> orderBy(String pOrderBy) {
			this.mOrderBy = pOrderBy;
			return this;
		}

		public List<T> execute() {
			return Model.load(mType, mOrderBy);
		}
	}
}
