package com.game.oaid;

public final class R {
    public static final class string {
        public static final int app_name = 2131492883;

        private string() {
        }
    }

    private R() {
    }
}
