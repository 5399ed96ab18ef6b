// Stand-in for ironSource mediation's per-network settings
// (com.ironsource.mediationsdk.model.NetworkSettings), which the host hands to a custom adapter.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
}
