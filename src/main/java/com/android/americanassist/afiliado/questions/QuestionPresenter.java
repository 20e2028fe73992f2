/*
 * Connects a questions view to a source of questions and drives its loading indicator. The
 * presenter either asks a repository, built from the context in the constructor, for questions of
 * a given type, or takes a list the caller already holds. Each path sets the view to loading
 * first, then shows either the questions or a message, and turns loading off again. The
 * constructor checks the view for null. start does nothing.
 */
package com.android.americanassist.afiliado.questions;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.questions.model.Question;
import com.android.americanassist.afiliado.questions.repository.QuestionDiscardRepository;
import com.bumptech.glide.util.Preconditions;

import java.util.List;

public class QuestionPresenter implements QuestionsContract.Presenter {

    @NonNull
    private QuestionsContract.View mQuestionView;
    @NonNull
    private QuestionDiscardRepository mQuestionDiscardRepository;
    private Context mContext;

    QuestionPresenter(Context context,
                      @NonNull QuestionsContract.View questionsFragment) {
        mQuestionView = Preconditions.checkNotNull(questionsFragment);
        mQuestionDiscardRepository = new QuestionDiscardRepository(context);
        mContext = context;
    }

    @Override
    public void getQuestions(String type) {

        mQuestionView.isLoading(true);
        // The request completes through a callback, so loading stays on until onSuccess or
        // onFailure runs, and each of them turns it off after updating the view.
        mQuestionDiscardRepository.connectWithTheWebserviceToGetQuestions(type, new ApiRestHelper.GetTheQuestionCallback() {
            @Override
            public void onSuccess(List<Question> data) {

                mQuestionView.displayQuestions(data);
                mQuestionView.isLoading(false);

            }

            @Override
            public void onFailure(String message, String error) {

                // Only the readable message is shown; the separate error string is not passed to
                // the view.
                mQuestionView.displayError(message);
                mQuestionView.isLoading(false);
            }
        });
    }

    @Override
    public void getQuestionsNormal(List<Question> questions) {

        mQuestionView.isLoading(true);

        // An empty list is not shown as an empty screen but as an error with the localized
        // no-questions message; a null list throws here when size is called.
        if (questions.size() != 0) {
            mQuestionView.isLoading(false);
            mQuestionView.displayQuestions(questions);
        } else {
            mQuestionView.isLoading(false);
            mQuestionView.displayError(mContext.getString(R.string.no_hay_preguntas_disponibles));
        }
    }

    @Override
    public void start() {

    }
}
