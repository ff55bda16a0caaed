package com.elbetor.bakugan.resources;

public final class R {
    private R() {}

    public static final class xml {
        public static final int hs__provider_paths = 0x7f120001;

        private xml() {}
    }
}
