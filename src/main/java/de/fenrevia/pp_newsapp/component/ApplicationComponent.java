package de.fenrevia.pp_newsapp.component;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.AdModule;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;

/**
 * The hand-built object graph, created once per process by App.createApplicationComponent.
 * Nothing built here may call App.getComponent, because App assigns the field only after this
 * constructor returns.
 */
public class ApplicationComponent {

    public final ThreadingModule threadingModule;
    public final JsonModule jsonModule;
    public final AdModule adModule;
    public final DataModule dataModule;

    /**
     * The App is passed on only as the Context from which the data module reads preferences and
     * assets.
     */
    public ApplicationComponent(App app) {
        threadingModule = new ThreadingModule();
        jsonModule = new JsonModule();
        adModule = new AdModule();
        // This must come after the JSON and threading modules, because the data module takes both
        // as arguments.
        dataModule = new DataModule(app, jsonModule, threadingModule);
    }

    public DataModule getDataModule() {
        return dataModule;
    }

    public ThreadingModule getThreadingModule() {
        return threadingModule;
    }

    public AdModule getAdModule() {
        return adModule;
    }

    public JsonModule getJsonModule() {
        return jsonModule;
    }
}
