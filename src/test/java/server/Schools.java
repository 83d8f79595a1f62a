package server;

/** Test helper: more schools in the running stand-in's list, as a country's list of schools would hold. */
public final class Schools {

	private Schools() {
	}

	/** Adds schools named name1 ... name{count}, neither hot nor near the test's positions. */
	public static void add(AppServer server, String name, int count) {
		synchronized (server.store) {
			for (int i = 1; i <= count; i++) {
				Store.School school = new Store.School();
				school.schoolId = name + i;
				school.schoolName = name + i;
				school.schoolShortName = name + i;
				school.openEdu = "0";
				server.store.seed.schools.add(school);
			}
		}
	}
}
