// Stand-in for ironSource mediation's ad info (com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
