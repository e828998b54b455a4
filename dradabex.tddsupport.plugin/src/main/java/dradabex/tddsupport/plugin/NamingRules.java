package dradabex.tddsupport.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of naming rule patterns, stored as one comma-separated preference string. The
 * order is kept and duplicates are allowed.
 */
public class NamingRules {

	/** Pattern naming rules list */
	private List<String> namingRulesList = new ArrayList<String>();
	
	/**
	 * @param value stored naming rules value
	 */
	public NamingRules(String value) {
		// A rule can never contain a comma. An empty value gives one empty rule, not an empty
		// list. Trailing empty entries are dropped by split.
		Collections.addAll(namingRulesList, value.split(","));
	}
	
	/**
	 * Adds naming rule
	 * @param namingRule naming rule to add
	 */
	public void add(String namingRule) {
		namingRulesList.add(namingRule);
	}
	
	/**
	 * Inserts naming rule
	 * @param index insert position
	 * @param namingRule naming rule to insert
	 */
	public void add(int index, String namingRule) {
		namingRulesList.add(index, namingRule);
	}
	
	/**
	 * Remove naming rule at index
	 */
	public void remove(int index) {
		namingRulesList.remove(index);
	}
	
	/**
	 * Set naming rule
	 * @param index set position
	 * @param namingRule naming rule update
	 */
	public void set(int index, String namingRule) {
		namingRulesList.set(index, namingRule);
	}
	
	/** 
	 * Clear naming rules list
	 */
	public void clear() {
		namingRulesList.clear();
	}
	
	/**
	 * Get size of naming rules list
	 * @return size
	 */
	public int size() {
		return namingRulesList.size();
	}

	/**
	 * Get naming rule
	 * @return naming rule value
	 */
	public String get(int index) {
		return namingRulesList.get(index);
	}

	
	/**
	 * Check contain naming rule not including own.
	 * @param namingRule naming rule to check
	 * @param index check position
	 * @return true:contain, false:not contain
	 */
	public boolean containIgnoreOwn(String namingRule, int index) {
		for (int i = 0; i < namingRulesList.size(); i++) {
			// The entry at index is skipped so an edited rule is not reported as its own
			// duplicate. An index out of range checks every entry.
			if (namingRulesList.get(i).equals(namingRule) && i != index) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return naming rules as array
	 * @return naming rules
	 */
	public String[] toArray() {
		return namingRulesList.toArray(new String[namingRulesList.size()]);
	}
	
	/**
	 * Return naming rules
	 * @return naming rules
	 */
	public String toStoreValue() {
		// This is the inverse of the constructor: ["a","b"] becomes "a,b" with no trailing comma.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < namingRulesList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(namingRulesList.get(i));
		}
		return sb.toString();
	}
}
