-- Data source vehicledata (login automed), the UAV database of DTCDemo's mediator.
create table if not exists sensor (sensornum int4, time int4 constraint sensor_pk primary key,
    damage int4, numvehicles int4, numcivilians int4);
insert into sensor values (1, 10, 2, 3, 5), (1, 20, 4, 1, 0), (2, 30, 1, 6, 2) on conflict do nothing;
