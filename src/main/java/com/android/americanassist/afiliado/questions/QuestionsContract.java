/*
 * Pairs the questions view with its presenter: the view shows a question list, an error message or
 * a loading flag, and the presenter loads questions either by type or from a list already in hand.
 */
package com.android.americanassist.afiliado.questions;

import com.android.americanassist.afiliado.general.BasePresenter;
import com.android.americanassist.afiliado.general.BaseView;
import com.android.americanassist.afiliado.questions.model.Question;

import java.util.List;

public interface QuestionsContract {

    interface View extends BaseView<Presenter> {

        void displayQuestions(List<Question> data);

        void displayError(String message);

        void isLoading(boolean isLoading);

    }

    interface Presenter extends BasePresenter {

        void getQuestions(String type);

        void getQuestionsNormal(List<Question> questions);

    }

}
