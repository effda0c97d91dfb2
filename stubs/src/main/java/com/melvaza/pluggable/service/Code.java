// Stand-in for the platform type com.melvaza.pluggable.service.Code: the number that names a provider.
package com.melvaza.pluggable.service;

public final class Code {

    private final int value;

    public Code(int value) {
        this.value = value;
    }

    public static Code fromString(String code) {
        return new Code(Integer.parseInt(code.trim()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Code && ((Code) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
