/*
 * Builds the mapper that the data-binding runtime instantiates, registering the app's mapper once
 * in the constructor so that every lookup is merged through it.
 */
package android.databinding;

/**
 * DataBindingUtil's static initializer does {@code new android.databinding.DataBinderMapperImpl()}; the
 * library leaves this class to the app (normally generated). It merges the app's own mapper, which
 * brings in the base adapters mapper through collectDependencies.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lorvilor.bollaverdeliveapp.DataBinderMapperImpl());
    }
}
