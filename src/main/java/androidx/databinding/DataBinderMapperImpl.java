package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads, as Android's data binding compiler writes it: this
 * program has no data-binding layouts of its own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
    }
}
