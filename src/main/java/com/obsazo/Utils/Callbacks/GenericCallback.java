/*
 * Base callback whose overloads all do nothing and whose isValid returns false. Callers subclass
 * it, often anonymously, and override just the overloads they use.
 */
package com.obsazo.Utils.Callbacks;

public class GenericCallback
{
	public GenericCallback() { }
	
	public void callBack() { return; }
	public void callBack(String message) { return; }
	public void callBack(Object[] data) { return; }
	public void callBack(Boolean success) { return; }
	public void callBack(Long value) { return; }
	public void callBack(Integer value) { return; }
	public void callBack(Float value) { return; }
	public void callBack(byte value) { return; }
	public void callBack(byte[] bytes) {return; }
	
	public Boolean isValid() { return false; } //virtual function
}
