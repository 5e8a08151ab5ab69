/*
 * Pairs one SecretaryBean with one SystemContactBean; both start null.
 */
package com.raldaro.helper.bean;

public class SecretaryMober {
	
	public SecretaryBean secretaryBean;
	public SystemContactBean systemContactBean;

}
