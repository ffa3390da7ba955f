package com.drarerix.util;

public final class R{
	private R(){}
}
