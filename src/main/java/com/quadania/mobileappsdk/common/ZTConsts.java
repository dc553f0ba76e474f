package com.quadania.mobileappsdk.common;

public class ZTConsts {
    public static class Config {
        /** Prefix put before a service host or a switched address. */
        public static final String HTTPS = "https://";
    }
}
