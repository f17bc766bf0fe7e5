// Stand-in for a depth comparison operator.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp { ALWAYS_PASS, GREATER_THAN_OR_EQUAL }
