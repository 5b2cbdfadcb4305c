package com.gallelin.objects;

/**
 * A message of the fan wall, as the server lists it.
 */
public class Mensagem {
	public String mensagem;
	public String nome;
	public int foto;
}
