/*
 * A Zia child shown as a stepper. Built from the server with its bounds, and replaced by the
 * snippet after each step with the action taken and the new count.
 */
package com.zomato.chatsdk.chatuikit.data

import java.io.Serializable

/**
 * count starts at defaultValue, so a freshly mapped stepper shows its initial value.
 */
data class ZiaStepperInteractiveType(
    override val type: String = ZiaInteractiveChildTypes.stepper,
    val maxValue: Int? = null,
    val defaultValue: Int? = null,
    val action: StepperAction? = null,
    val count: Int? = defaultValue
) : ZiaInteractiveChildTypes(type), Serializable {

    enum class StepperAction {
        INCREMENT,
        DECREMENT,
        FAIL
    }
}
