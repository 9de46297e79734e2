package com.renvozo.core.mtrealtimebodypose;

public final class R {
	private R() {}
}
