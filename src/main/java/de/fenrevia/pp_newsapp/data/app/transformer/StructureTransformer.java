package de.fenrevia.pp_newsapp.data.app.transformer;

import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.data.api.model.structure.ApiRootStructure;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;

public class StructureTransformer {

    /**
     * The untyped menus are typed by a JSON round trip; both sides use the same keys.
     */
    public static Structure transform(JsonModule jsonModule, ApiRootStructure apiRootStructure) {
        // A key renamed on only one side is dropped silently, because Gson skips unknown keys and
        // leaves the field at its default.
        return jsonModule.fromJson(jsonModule.toJson(apiRootStructure), Structure.class);
    }
}
