/*
 * Holds the arguments for one date-picker field and, on click, passes them with the clicked view
 * to the static `TemplateFormBuilder.openDatePicker`.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Click handler that forwards its stored arguments unchanged to TemplateFormBuilder.openDatePicker.
 */
public final class TemplateClickListener implements View.OnClickListener {
   /**
    * All fields are public and final, fixed at construction, so every click reopens the picker
    * with the same arguments.
    */
   public final TemplateFormBuilder templateHelper;
   public final String key;
   public final String value;
   public final TextView textView;
   public final JSONObject data;
   public final String name;
   public final String type;
   public final String hint;
   public final long startId;
   public final long endId;

   /**
    * Fields are filled by position, not by parameter name. The seventh argument is stored in
    * `type`, the eighth in `hint`, and the last two in `startId` and `endId`. `openDatePicker`
    * gets them back in the same order they were passed here.
    */
   public TemplateClickListener(TemplateFormBuilder templateHelper, String key, String value, TextView parentView, JSONObject data, String fieldName, String hint, String fieldKey, long pickerId, long fieldId) {
      this.templateHelper = templateHelper;
      this.key = key;
      this.value = value;
      this.textView = parentView;
      this.data = data;
      this.name = fieldName;
      this.type = hint;
      this.hint = fieldKey;
      this.startId = pickerId;
      this.endId = fieldId;
   }

   @Override
   public final void onClick(View view) {
      TemplateFormBuilder.openDatePicker(this.templateHelper, this.key, this.value, this.textView, this.data, this.name, this.type, this.hint, this.startId, this.endId, view);
   }
}
