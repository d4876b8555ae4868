/*
 * Backs a list view with survey entries. The count and the items come straight from the given
 * list, and each item id is its position. Each row shows the category, plus the length of
 * interview for entries that are not registrations.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class SurveyListAdapter extends BaseAdapter {

    /**
     * Held by reference, so later changes to the list appear in getCount and getView.
     */
    private List<Survey> surveys;
    private Context context;

    public SurveyListAdapter(Context context, List<Survey> data) {
        this.surveys = data;
        this.context = context;
    }


    @Override
    public int getCount() {
        return surveys.size();
    }

    @Override
    public Object getItem(int i) {
        return surveys.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        view = LayoutInflater.from(context).inflate(R.layout.row_survey_list, null);

        Survey survey = surveys.get(i);
        // Registration entries have no category or length, so they show the fixed text
        // "Registration" and leave the loi view as inflated.
        if (survey.isRegister()) {
            TextView surveyCategory = view.findViewById(R.id.survey_category);
            surveyCategory.setText("Survey Category : " + "Registration");
        } else {
            TextView surveyCategory = view.findViewById(R.id.survey_category);
            surveyCategory.setText("Survey Category : " + survey.getSurveyCategory());
            TextView loi = view.findViewById(R.id.loi);
            // For example, loi "15" shows "Length of Interview : 15 Minutes"; an unset loi prints
            // "null".
            loi.setText("Length of Interview : " + survey.getLoi() + " Minutes");
        }
        return view;
    }
}
