/*
 * Serializable holder for the list of case-withdrawal styles from the server, each style an id and
 * a display name read through getters only.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 撤销收案（退案）方式列表VO
 */
public class CaseWithdrawStyleVo implements Serializable {

    private List<WithDrawStyle> styleList;

    public List<WithDrawStyle> getStyleList() {
        return styleList;
    }

    /**
     * 一种退案方式；提交时 id、name 作为 categoryId、categoryName 发出。
     */
    public static class WithDrawStyle implements Serializable {

        /**
         * Boxed, so a style may carry no id at all.
         */
        private Long id;

        private String name;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
