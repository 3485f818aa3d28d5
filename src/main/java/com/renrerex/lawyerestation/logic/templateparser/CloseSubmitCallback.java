/*
 * Receives a map of selected values keyed by field name.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import java.util.Map;

/**
 * 结案页面选中的结果，如 closeFlow、dealResult、dealResultResolve
 */
public interface CloseSubmitCallback {

    void onSelected(Map<String, Object> selected);
}
