// Stand-in for the string-obfuscation library's StringFogImpl. The project's own strings are
// hidden with it; by the owner's rule none of them is decoded here, so decrypt answers "".
package com.github.megatronking.stringfog.xor;

public final class StringFogImpl {

  public String decrypt(byte[] data, byte[] key) {
    return "";
  }
}
