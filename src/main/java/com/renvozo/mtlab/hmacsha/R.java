package com.renvozo.mtlab.hmacsha;

public final class R {
    private R() {
    }
}
