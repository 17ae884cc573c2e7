/*
 * Pairs a ClassModel with one StudentModel in package-private fields set by the constructor.
 */
package com.synerio.android.gbg.Models.Socket;

import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.StudentModel;

public class StixState {
    ClassModel classModel;
    StudentModel student;

    public StixState(ClassModel classModel, StudentModel student){
        this.classModel = classModel;
        this.student = student;
    }
}
