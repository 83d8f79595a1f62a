package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.course;
import static org.junit.Assert.assertEquals;

import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.data.Course;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule the week grid rests on: which stored courses a teaching week and a cell hold. */
@RunWith(RobolectricTestRunner.class)
public class CoursesOfAWeekTest {

    @Test
    public void serverWeekRangesSelectTheCoursesOfAWeekAndACell() throws Exception {
        TimetableProviderMannager db = TimetableTests.freshDatabase(RuntimeEnvironment.getApplication());
        db.insertCourse(course("C102", 0, "大学英语", "1-8,10-16", 3, 3, 4));
        db.insertCourse(course("L1", 8, "吉他", "3,5,10", 3, 4, 5));
        Course otherTerm = course("C201", 0, "概率论", "1-16", 2, 1, 2);
        otherTerm.termCode = "02";
        db.insertCourse(otherTerm);

        assertEquals(names(), names(db.getCourseListByWeek("9", "2026-2027", "01")));
        assertEquals(names("大学英语", "吉他"), names(db.getCourseListByWeek("10", "2026-2027", "01")));
        assertEquals(names("大学英语"), names(db.getCourseListByWeek("16", "2026-2027", "01")));
        // the cell of Wednesday, periods 4-5 in week 5: both courses touch it
        assertEquals(names("大学英语", "吉他"), names(db.getCourseBySelection("5", "3", "4", "5")));

        // a new import drops the school's courses but keeps the local custom one
        db.deleteAllCourseWithoutLocalCustom();
        assertEquals(names("吉他"), names(db.getAllCourse()));
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    private static List<String> names(List<Course> courses) {
        List<String> list = new ArrayList<String>();
        for (Course course : courses) {
            list.add(course.courseName);
        }
        return list;
    }
}
