package com.bradalia.graffik.nmx;

import com.bradalia.graffik.helpers.Utils;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;

/**
 * Assigns command modifiers and holds helper wrappers
 * for motor and key frame commands
 */
public class GraffikCommand {
    /**
     * checkInitialization runs before assignModifiers, which looks up "g.setDebug" through
     * Command.get.
     */
    public static void initialize() {
        // Make sure command method has been created
        Command.checkInitialization();

        // Assign the modifiers
        GraffikCommand gCmd = new GraffikCommand();
        gCmd.assignModifiers();

    }

    /**
     * Non-static inner class, so it can only be created through a GraffikCommand instance;
     * initialize makes one for that.
     */
    class DebugHelp implements Command.HelpCommand {
        public void helpCommand() {
            // Each listed code is a distinct power of two, so a sum such as 5 (1 + 4) cannot be
            // mistaken for any single code.
            System.out.println("\nSyntax: g.setDebug <DEBUG_CODE>");
            System.out.println("Valid codes:");
            System.out.println("1 - Raw command trace");
            System.out.println("2 - Motor steps");
            System.out.println("4 - General motor info");
            System.out.println("8 - Serial command detail (descriptive output)");
            System.out.println("16 - Function detail");
            System.out.println("32 - Command success / failure message");
        }
    }

    /**
     * Container for java motor commands
     */
    public static class Mot {

        /**
         * Send motor to position
         * @param motor		Motor ID to command
         * @param pos		Target position
         */
        public static void sendTo(int motor, int pos) {
            // Send to, but first convert to motor steps and round to nearest integer
            pos = Math.round( Utils.convertFrom16ths( motor, pos ) );
            // The position is rounded to the nearest step, whereas Kf.setPos truncates.
            Command.execute("m.sendTo", motor, pos );
        }

        /**
         * Get the position of a motor and optionally assign it to saved current position
         * @param motor		Motor to check
         * @param save		Assign the result to the motor model
         */
        public static int getPos(int motor, boolean save) {
            return getPos(motor, 0, save);
        }

        /**
         * Get the position of a motor and assign it to saved current position
         * @param motor		Motor to check
         */
        public static int getPos(int motor) {
            return getPos(motor, 0, true);
        }

        /**
         * -1000000000 marks a failed read. Reads repeat while iteration is below 3, so there are
         * up to four; after the fourth failure the sentinel is returned unconverted and the model
         * is not touched.
         */
        private static int getPos(int motor, int iteration, boolean save) {
            int pos = (Integer) Command.execute("m.getPos", motor);
            if (pos == Command.FAILED) {
                if (iteration >= 3) {
                    System.out.println("Trying motor " + motor + " position polling, attempt " + (iteration + 1));
                } else {
                    return getPos(motor, iteration + 1, save);
                }
            } else {
                pos = Utils.convertTo16ths(motor, pos);

                // If saving, assign position to model
                if (save) {
                    ControllerModel.getActive().getMotor(motor).setCurrentPosCalibrated( pos );
                }
            }

            return pos;
        }


        /**
         * Get the end position of a motor and optionally assign to saved end position
         * @param motor		Motor to check
         * @param save		Assign the result to the motor model
         */
        public static int getEnd(int motor, boolean save) {
            return getEnd(motor, 0, save);
        }

        /**
         * Get the end position of a motor and assign to saved end position
         * @param motor		Motor to check
         */
        public static int getEnd(int motor) {
            return getEnd(motor, 0, true);
        }

        /**
         * Up to three reads. The end is saved as the raw value, with no 16ths conversion, unlike
         * getPos.
         */
        private static int getEnd(int motor, int iteration, boolean save) {
            // Poll for end
            int end = (Integer) Command.execute("m.getEnd", motor);
            if (end == Command.FAILED) {
                if (iteration >= 2) {
                    System.out.println("Trying motor " + motor + " end polling, attempt " + (iteration + 1));
                } else {
                    return getEnd(motor, iteration + 1, save);
                }
            } else {
                // If saving, assign position to model
                if (save) {
                    ControllerModel.getActive().getMotor( motor ).setEndPosRaw(end);
                }
            }

            return end;
        }
    }

    /**
     * Container for java key frame commands
     */
    public static class Kf {

        /**
         * Set the active axis for key frame commands
         * @param relAxis		Relative axis of currently-selected controller to obtain target import data from
         */
        public static void setAxis(int relAxis) {
            // The local selected axis is set first because setPos, getVelAt, getKfPos and getKfVel
            // convert through getSelectedAxis.
            KeyAxisModel.setSelectedAxis(relAxis);
            Command.execute("k.setAxis", relAxis);
        }

        /**
         * Set the target position for the Key frame motor
         * @param pos		Target position (in decimal 16ths)
         */
        public static void setPos(float pos) {
            pos = Utils.convertFrom16ths(KeyAxisModel.getSelectedAxis(), ControllerModel.getActiveID(), pos);
            // The int cast truncates toward zero instead of rounding.
            Command.execute("k.setPos", (int) pos );
        }

        /**
         * Get the position of the camera at a specific abscissa (in 16ths)
         * @param x		The abscissa to check
         * @return		Position (in 16ths) of key position at abscissa provided
         */
        public static float getPosAt(float x) {
            int pos = (Integer) Command.execute("k.getPosAt", x);
            return Utils.NMXFloat(pos);
        }

        /**
         * Get the velocity of the camera at a specific abscissa (in 16ths)
         * @param x		The abscissa to check
         * @return		Velocity (in 16ths/sec) of key velocity at abscissa provided
         */
        public static float getVelAt(float x) {
            return Utils.convertTo16ths(KeyAxisModel.getSelectedAxis(), ControllerModel.getActiveID(), (float) Command.execute("k.getVelAt", x));
        }

        /**
         * Get the number of key frame keys from key frame system
         */
        public static int getKfCount() {
            return getKfCount(0);
        }

        /**
         * With iteration at most 1 there are up to three reads; after that the sentinel is
         * returned as is.
         */
        private static int getKfCount(int iteration) {
            int count = (Integer) Command.execute("k.getCount");
            if ((count == Command.FAILED) && (iteration <= 1)) {
                System.out.println("Getting kf count again");
                return getKfCount(iteration+1);
            }

            return count;
        }

        /**
         * Get the abscissa of a key frame key from key frame system
         * @param which		Which key frame to check
         * @return Abscissa of that key frame
         */
        public static int getKfAbscissa(int which) {
            return getKfAbscissa(which, 0);
        }

        private static int getKfAbscissa(int which, int iteration) {
            int abscissa = (Integer) Command.execute("k.getKfTime", which);
            if ((abscissa == Command.FAILED) && (iteration <= 1)) {
                System.out.println("Getting kf abscissa again");
                return getKfAbscissa(which, iteration+1);
            }

            return abscissa;
        }

        /**
         * Gets the position of a key frame key in key frame system
         * @param which		Which key frame to check
         * @return The position of that key frame (in 16ths)
         */
        public static int getKfPos(int which) {
            return getKfPos(which, 0);
        }

        /**
         * Same three-read limit. The float comparison is exact because -1000000000 is
         * representable as a float.
         */
        private static int getKfPos(int which, int iteration) {
            float pos = ((Number) Command.execute("k.getKfPos", which)).floatValue();
            if ((pos == Command.FAILED) && (iteration <= 1)) {
                System.out.println("Getting kf pos again");
                return getKfPos(which, iteration+1);
            }
            // A read that failed three times is returned as the failure value, like the others.
            return (pos == Command.FAILED) ? Command.FAILED : Utils.convertTo16ths( KeyAxisModel.getSelectedAxis(), pos);
        }

        /**
         * Gets the velocity of a key frame key in key frame system
         * @param which		Which key frame to check
         * @return The velocity of that key frame (in 16ths)
         */
        public static int getKfVel(int which) {
            return getKfVel(which, 0);
        }

        private static int getKfVel(int which, int iteration) {
            float vel = ((Number) Command.execute("k.getKfVel", which)).floatValue();
            if ((vel == Command.FAILED) && (iteration <= 1)) {
                System.out.println("Getting kf vel again");
                return getKfVel(which, iteration+1);
            }

            return (vel == Command.FAILED) ? Command.FAILED : Utils.convertTo16ths( KeyAxisModel.getSelectedAxis(), vel);
        }

        /**
         * Gets the run state of the key frame system
         * @return The run status of the key frame system, or -1 if polling failed
         */
        public static int getKfRunState() {
            return getKfRunState(0);
        }

        /**
         * This is the only Kf read that turns an exhausted failure into -1 instead of passing the
         * sentinel back.
         */
        private static int getKfRunState(int iteration) {
            int state = ((Number) Command.execute("k.getRunState")).intValue();
            if ((state == Command.FAILED) && (iteration <= 1)) {
                System.out.println("Getting kf run status again");
                return getKfRunState(iteration+1);
            }

            if (state == Command.FAILED) {
                return -1;
            } else {
                return state;
            }
        }
    }

    /**
     * This is an instance method because DebugHelp is an inner class and needs an enclosing
     * instance.
     */
    public void assignModifiers() {
        // Assign commands
        Command.get("g.setDebug").setHelpCommand( new DebugHelp() );

    }




}
