package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; as the data-binding compiler would write it, it
 * hands the app's layouts to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this registration DataBindingUtil finds no binding class for any of the app's
    // layouts.
    addMapper(new de.fenrevia.pp_newsapp.DataBinderMapperImpl());
  }
}
