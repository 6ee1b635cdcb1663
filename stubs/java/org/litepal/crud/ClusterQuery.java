// Small working replacement for LitePal's ClusterQuery (not served): a where-clause with ? values, an optional limit, then find or count.
package org.litepal.crud;

import java.util.List;

/**
 * No select, order or offset, unlike LitePal's.
 */
public class ClusterQuery {
	private final String[] conditions;
	private String limit;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	public ClusterQuery limit(int value) {
		limit = String.valueOf(value);
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, conditions, null, limit);
	}

	public int count(Class<?> modelClass) {
		return DataSupport.count(modelClass, conditions);
	}
}
