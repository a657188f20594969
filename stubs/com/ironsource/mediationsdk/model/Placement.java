package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the ironSource SDK's rewarded placement; the adapters read nothing from it.
 */
public class Placement {
}
