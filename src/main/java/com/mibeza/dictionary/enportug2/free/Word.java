/*
 * Holds one dictionary entry's five fields, set once in the constructor and only read through
 * getters afterwards. direction and dict_id are boxed, so a null passed in is returned as null.
 */
package com.mibeza.dictionary.enportug2.free;

/**
 * One dictionary entry, as MyApplication.setWordToLocate reads it from the dictionary table.
 */
public class Word {

	private String word, caseword, descr;
	private Integer direction, dict_id;

	public Word(String word, String caseword, String descr, Integer direction, Integer dict_id) {
		this.word = word;
		this.caseword = caseword;
		this.descr = descr;
		this.direction = direction;
		this.dict_id = dict_id;
	}

	public String getWord() {
		return word;
	}

	public String getCaseWord() {
		return caseword;
	}

	public String getDescr() {
		return descr;
	}

	public Integer getDir() {
		return direction;
	}

	public Integer getID() {
		return dict_id;
	}
}
