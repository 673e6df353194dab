/*
 * PlayerBase subclass that also keeps its own MyPlayer reference beside the superclass's.
 */
package com.tordevio.dll.bookreader;

class PlayerDelegate extends PlayerBase
{
	final MyPlayer player;

	PlayerDelegate(MyPlayer p) {
		super(p);
		player = p;
		
	}
}
