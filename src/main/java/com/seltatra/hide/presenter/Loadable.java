/*
 * Gives presenters a single load entry point. AppLoadPresenter implements it.
 */
package com.seltatra.hide.presenter;

public interface Loadable {
    void load();
}
