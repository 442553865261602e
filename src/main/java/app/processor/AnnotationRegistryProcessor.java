/*
 * Annotation processor whose constructor calls WaypointRecord.initialize before any round can run;
 * it keeps its pending elements in a list wrapped by Collections.synchronizedList, so single calls
 * on that list are synchronized.
 */
package app.processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.TypeElement;

import records.WaypointRecord;

public final class AnnotationRegistryProcessor extends AbstractProcessor {
    public final List pendingElements = Collections.synchronizedList(new ArrayList<>());

    public AnnotationRegistryProcessor() {
        WaypointRecord.initialize();
    }

    public final boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        throw null;
    }
}
