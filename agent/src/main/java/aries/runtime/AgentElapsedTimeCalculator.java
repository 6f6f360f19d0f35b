package aries.runtime;

import aries.control.AgentNetworkThreadManager;
import aries.util.ElapsedTimeCalculator;

public class AgentElapsedTimeCalculator {
    public static final ElapsedTimeCalculator INSTANCE = new ElapsedTimeCalculator(AgentNetworkThreadManager.SCHEDULER, RuntimeModuleExecutors.ELAPSED_TIME_CALCULATOR);
}
