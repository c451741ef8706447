package de.fenrevia.pp_newsapp.data.api.model.structure;

/**
 * The structure response as the structure service returns it; the fields are ApiStructure's.
 */
public class ApiRootStructure extends ApiStructure {
}
