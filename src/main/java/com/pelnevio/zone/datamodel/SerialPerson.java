/*
 * Serializable holder for a Person that forwards toLine and seven profile getters to it; toPerson
 * returns the same instance.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * Person的串行化对象，在Intent与Bundle中传递
 */
public class SerialPerson implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Person is Serializable through BaseModel, so the whole person is written, except the
	 * transient bitmap.
	 */
	private Person person;

	/**
	 * The reference is not checked; with null, every method except toPerson throws
	 * NullPointerException.
	 */
	public SerialPerson(Person person) {
		this.person = person;
	}

	public Person toPerson() {
		return person;
	}

	public String toLine() {
		return person.toLine();
	}

	public String getUserName() {
		return person.getUserName();
	}

	public String getSex() {
		return person.getSex();
	}

	public String getBirthday() {
		return person.getBirthday();
	}

	public String getAddress() {
		return person.getAddress();
	}

	public String getGraduateFrom() {
		return person.getGraduateFrom();
	}

	public String getWorkUnit() {
		return person.getWorkUnit();
	}

	public String getEmail() {
		return person.getEmail();
	}

	public String getNickname() {
		return person.getNickname();
	}
}
