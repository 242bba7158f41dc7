package com.seltatra.gaia.helper.utils;

import java.nio.charset.Charset;

public class CharsetUtils {
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
}
