package ruler.main;

// The settings of RULER are those of privavik.main.Setup (filedir, outdir, load, save).
public class Setup extends privavik.main.Setup {}
