// Stand-in for okhttpfinal's HttpCycleContext (the library is not served): the key under which a screen's calls are kept.
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {
    String getHttpTaskKey();
}
