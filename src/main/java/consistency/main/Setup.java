package consistency.main;

// The dataset tools keep their folders in the one settings class of the suite.
public class Setup extends privavik.main.Setup {}
