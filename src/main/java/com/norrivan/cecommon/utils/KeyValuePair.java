/*
 * A mutable generic key/value pair, plus static helpers that build lists of string pairs for
 * numeric ranges and search such lists by key.
 */
package com.norrivan.cecommon.utils;

import com.norrivan.cecommon.CEConfig;

import java.util.ArrayList;
import java.util.List;

public class KeyValuePair<K, V>{
	public K key;
	public V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Both key and value are the number's text; min 18, max 20 gives ("18","18"), ("19","19"),
	 * ("20","20"). If min exceeds max+1, the initial capacity is negative and ArrayList throws.
	 */
	public static List<KeyValuePair<String, String>> makeSameKeyValueRange(int min, int max) {
		List<KeyValuePair<String, String>> p = new ArrayList<KeyValuePair<String, String>>(max - min + 1);
		for(int i=min; i<=max; i++) {
			p.add(new KeyValuePair<String, String>(Integer.toString(i), Integer.toString(i)));
		}
		return p;
	}

	/**
	 * The key is the string resource named prefix+i. The value is the plain number when
	 * CEConfig.c_IsInternational is set and the same string otherwise.
	 */
	public static List<KeyValuePair<String, String>> makeResourceStringRange(String resourcePrefix, int min, int max) {
		List<KeyValuePair<String, String>> p = new ArrayList<KeyValuePair<String, String>>(max - min + 1);
		for(int i=min; i<=max; i++) {
			String key = StringUtil.getResourceFromName(resourcePrefix+i);
			p.add(new KeyValuePair<String, String>(key, CEConfig.c_IsInternational ? Integer.toString(i) : key));
		}
		return p;
	}

	public static <K,T> List<K> keyList(List<KeyValuePair<K,T>> list) {
		List<K> l = new ArrayList<K>(list.size());
		for(KeyValuePair<K,T> p : list) {
			l.add(p.key);
		}
		return l;
	}
	
	/**
	 * Linear search with equals, returning the first match's position; a null key or no match
	 * gives -1.
	 */
	public static <K,T> int indexOfKey(List<KeyValuePair<K,T>> list, K key) {
		if(key == null) return -1;
		int i=0;
		for (KeyValuePair<K, T> p : list) {
			if (!key.equals(p.key)) {
				i++;
				continue;
			}
			return i;
		}
		return -1;
	}
}
