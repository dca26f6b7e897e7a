/*
 * Starts or stops an MMD dance on the agent. For stop, execute halts the dance at once. For play,
 * it checks that the avatar is a PMX or PMD model and loads the named project. It then resolves
 * loop, speed and camera from the parameters, with fallbacks, and hands them to agent.startDance.
 * The schema is built once and shared.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.avatar.AvatarDefinition;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.resource.LocalResourceManager;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import java.util.Optional;

public final class DanceSkill extends AbstractAgentSkill{private static final JsonSchema SCHEMA=schema();public String id(){return "core.dance";}public String displayName(){return "Play MMD dance";}public String description(){return "Play, stop or retune a local MMD dance project on an agent that uses a PMX/PMD avatar. Supports loop, playback speed and camera takeover.";}public JsonSchema parameters(){return SCHEMA;}public SkillPermission requiredPermission(){return SkillPermission.OWNER;}
 /**
  * Stop runs before the avatar check, so any agent can be told to stop. The avatar type match
  * ignores case. Loop defaults to true when absent and camera to false. Speed starts at the
  * project's own value; a given speed is clamped by DanceProject, and one that cannot be read
  * falls back to the project speed. An empty project id is still passed to
  * DanceProjectManager.load, and if nothing is found the result is DANCE_NOT_FOUND. The result
  * data holds the id, loop, speed and the project's action count, but not camera.
  */
 public SkillResult execute(SkillContext context,JsonObject params)throws SkillException{AgentEntity agent=requireEntity(context);String action=string(params,"action","play");if("stop".equals(action)){agent.stopDance();return SkillResult.success("Dance stopped");}Optional<AvatarDefinition> avatar=LocalResourceManager.avatar(agent.getAvatarId());if(avatar.isEmpty()||(!avatar.get().type().equalsIgnoreCase("pmx")&&!avatar.get().type().equalsIgnoreCase("pmd")))return SkillResult.failure("AVATAR_NOT_MMD","The agent avatar is not a PMX/PMD dance model");String id=string(params,"project","");DanceProject project=DanceProjectManager.load(id).orElse(null);if(project==null)return SkillResult.failure("DANCE_NOT_FOUND","No such local dance project");boolean loop=params==null||!params.has("loop")||params.get("loop").getAsBoolean();float speed=project.speed();if(params!=null&&params.has("speed"))try{speed=DanceProject.clampSpeed(params.get("speed").getAsFloat());}catch(Exception ignored){speed=project.speed();}boolean camera=params!=null&&params.has("camera")&&params.get("camera").getAsBoolean();agent.startDance(id,loop,speed,camera);JsonObject data=new JsonObject();data.addProperty("project",id);data.addProperty("loop",loop);data.addProperty("speed",speed);data.addProperty("actions",project.actions().size());return new SkillResult(true,"Dance started: "+project.name(),data,"");}
 /**
  * Returns the fallback for a missing key, a null object or a value that getAsString cannot read.
  */
 private static String string(JsonObject params,String key,String fallback){try{return params!=null&&params.has(key)?params.get(key).getAsString():fallback;}catch(Exception ignored){return fallback;}}
 /**
  * No field is marked required, and the speed bounds come from the MIN_SPEED and MAX_SPEED
  * constants of DanceProject.
  */
 private static JsonSchema schema(){JsonObject root=new JsonObject();root.addProperty("type","object");JsonObject props=new JsonObject();props.add("action",enumProp("play","stop"));props.add("project",stringProp());JsonObject loop=new JsonObject();loop.addProperty("type","boolean");props.add("loop",loop);JsonObject speed=new JsonObject();speed.addProperty("type","number");speed.addProperty("minimum",DanceProject.MIN_SPEED);speed.addProperty("maximum",DanceProject.MAX_SPEED);props.add("speed",speed);JsonObject camera=new JsonObject();camera.addProperty("type","boolean");props.add("camera",camera);root.add("properties",props);return new JsonSchema(root);}private static JsonObject enumProp(String... values){JsonObject property=stringProp();JsonArray options=new JsonArray();for(String value:values)options.add(value);property.add("enum",options);return property;}private static JsonObject stringProp(){JsonObject property=new JsonObject();property.addProperty("type","string");return property;}}
