/*
 * Holds one decoder instance under five public names, so every alias reads the same object.
 * decrypt and decode are the same call under two names, each passing data and key straight to that
 * instance.
 */
package com.tornerel.tax;

import com.github.megatronking.stringfog.xor.StringFogImpl;

/** The SDK's one string decoder, under each name the files use. */
public final class StringFogHolder {

  public static final StringFogImpl stringFog = new StringFogImpl();
  public static final StringFogImpl StringDecoder = stringFog;
  public static final StringFogImpl IMPL = stringFog;
  public static final StringFogImpl impl = stringFog;
  public static final StringFogImpl FOG = stringFog;

  private StringFogHolder() {
  }

  public static String decrypt(byte[] data, byte[] key) {
    return stringFog.decrypt(data, key);
  }

  public static String decode(byte[] data, byte[] key) {
    return stringFog.decrypt(data, key);
  }
}
