package com.ralvovo.topup.ui.auth.registration;

import com.ralvovo.topup.ui.auth.login.LoginStepOne;

/**
 * First registration step: the user picks a country, and Next opens RegStepTwo for that country.
 * It is LoginStepOne's screen with another next step.
 */
public class RegStepOne extends LoginStepOne {
    @Override
    protected Class<?> nextStep() {
        return RegStepTwo.class;
    }
}
