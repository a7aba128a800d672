// Stand-in for com.redmadrobot:input-mask-android, which no registry serves: how the affine
// formats would be weighed against the text; this stand-in always applies the primary format.
package com.redmadrobot.inputmask.helper;

public enum AffinityCalculationStrategy {
    WHOLE_STRING
}
