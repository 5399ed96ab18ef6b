// Stand-in for ironSource mediation's adapter error kinds
// (com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
  ADAPTER_ERROR_TYPE_NO_FILL,
  ADAPTER_ERROR_TYPE_INTERNAL
}
