// Stands in for the platform's databoard accessor type; the project only names the type.
package org.daldaren.databoard.accessor;

public interface Accessor {
}
