package com.gallelin.objects;

/**
 * A picture of the fan pictures wall: its name on the server and who posted it.
 */
public class Foto {
	public String foto;
	public String nome;
}
