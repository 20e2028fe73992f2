/*
 * Declares a single shared string constant whose value is InformationAssistance.
 */
package com.android.americanassist.afiliado.questions;

public interface QuestionEvent {
    String INFORMATION_ASSISTANCE = "InformationAssistance";
}
